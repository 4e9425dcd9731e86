#import "SceneScript.h"

@interface CLASSNAME : SceneScript
@end

@implementation CLASSNAME

- (void)init
{
}

- (void)update
{
}

@end
