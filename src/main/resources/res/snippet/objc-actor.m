#import "ActorScript.h"

@interface CLASSNAME : ActorScript
@end

@implementation CLASSNAME

- (void)init
{
}

- (void)update
{
}

@end
